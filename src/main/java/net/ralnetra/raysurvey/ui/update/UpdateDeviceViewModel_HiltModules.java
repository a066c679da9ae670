/*
 * Registers UpdateDeviceViewModel with Hilt's view model lookup. KeyModule contributes the class
 * name to the key set, and BindsModule puts the injected instance into the view model map under
 * that same name.
 */
package net.ralnetra.raysurvey.ui.update;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class UpdateDeviceViewModel_HiltModules {
  private UpdateDeviceViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.update.UpdateDeviceViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.update.UpdateDeviceViewModel")
    public abstract ViewModel binds(UpdateDeviceViewModel vm);
  }
}
