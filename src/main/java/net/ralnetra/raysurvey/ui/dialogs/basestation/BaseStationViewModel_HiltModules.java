/*
 * Registers BaseStationViewModel with Hilt's ViewModel lookup: BindsModule places the instance in
 * a ViewModel map under its fully qualified class name, and KeyModule adds that name to the key
 * set.
 */
package net.ralnetra.raysurvey.ui.dialogs.basestation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BaseStationViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.dialogs.basestation.BaseStationViewModel")
    public abstract ViewModel binds(BaseStationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to equal the StringKey on BindsModule character for character, or the map entry and
      // the key set fall out of step.
      return "net.ralnetra.raysurvey.ui.dialogs.basestation.BaseStationViewModel";
    }
  }

  private BaseStationViewModel_HiltModules() {
  }
}
