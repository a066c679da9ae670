/*
 * Registers PositionViewModel with Hilt's view model lookup through two Dagger modules: KeyModule
 * adds the class name to a key set, and BindsModule maps that same name to the view model.
 */
package net.ralnetra.raysurvey.ui.position;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PositionViewModel_HiltModules {
  /**
   * Never instantiated; the class only groups the nested modules.
   */
  private PositionViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.position.PositionViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * The StringKey must equal the string KeyModule returns, or the key set and map would
     * disagree.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.position.PositionViewModel")
    public abstract ViewModel binds(PositionViewModel vm);
  }
}
