/*
 * Registers OemViewModel with Hilt's view-model lookup. BindsModule maps it as a ViewModel under
 * its fully qualified class name, and KeyModule contributes the same name to the key set. Both
 * literals must equal each other and the class's actual name, or the view model cannot be found by
 * key.
 */
package net.ralnetra.raysurvey.ui.oem;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OemViewModel_HiltModules {
  private OemViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.oem.OemViewModel")
    public abstract ViewModel binds(OemViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.oem.OemViewModel";
    }
  }
}
