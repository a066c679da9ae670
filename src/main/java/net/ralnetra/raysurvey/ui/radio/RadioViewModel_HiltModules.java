/*
 * Registers RadioViewModel with Hilt's view model lookup through two Dagger modules: KeyModule
 * adds the class name to a key set, and BindsModule maps that name to the view model.
 */
package net.ralnetra.raysurvey.ui.radio;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class RadioViewModel_HiltModules {
  /**
   * Never instantiated; the class only groups the nested modules.
   */
  private RadioViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.radio.RadioViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * The StringKey must match KeyModule's string exactly, or the key set and map would disagree.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.radio.RadioViewModel")
    public abstract ViewModel binds(RadioViewModel vm);
  }
}
