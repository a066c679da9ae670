/*
 * Registers LbandViewModel with Hilt's view model lookup through two Dagger modules. BindsModule
 * maps the view model into a ViewModel map under its fully qualified class name, and KeyModule
 * adds that same name to a key set.
 */
package net.ralnetra.raysurvey.ui.lband;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LbandViewModel_HiltModules {
  private LbandViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.lband.LbandViewModel")
    public abstract ViewModel binds(LbandViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the StringKey on BindsModule.binds exactly, or the key set and the map no
      // longer agree.
      return "net.ralnetra.raysurvey.ui.lband.LbandViewModel";
    }
  }
}
