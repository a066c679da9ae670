/*
 * Registers DeviceViewModel with Hilt's ViewModel lookup: BindsModule binds the instance into a
 * ViewModel map keyed by its fully qualified class name, while KeyModule contributes that same
 * name to the set of known keys.
 */
package net.ralnetra.raysurvey.ui.device;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DeviceViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.device.DeviceViewModel")
    public abstract ViewModel binds(DeviceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Kept identical to the StringKey above so the map and the key set agree.
      return "net.ralnetra.raysurvey.ui.device.DeviceViewModel";
    }
  }

  private DeviceViewModel_HiltModules() {
  }
}
