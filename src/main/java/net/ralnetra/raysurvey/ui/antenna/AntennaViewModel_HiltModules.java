/*
 * Registers AntennaViewModel for Hilt's ViewModel lookup. BindsModule maps the view model under
 * its fully qualified class name, and KeyModule contributes that same name to the key set, so both
 * sides use one identical string.
 */
package net.ralnetra.raysurvey.ui.antenna;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AntennaViewModel_HiltModules {
  private AntennaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.antenna.AntennaViewModel")
    public abstract ViewModel binds(AntennaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.antenna.AntennaViewModel";
    }
  }
}
