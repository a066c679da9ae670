/*
 * Registers DataViewModel with Hilt's ViewModel machinery through two Dagger modules: BindsModule
 * puts the instance into a ViewModel map under its fully qualified class name, and KeyModule adds
 * the same name to a key set.
 */
package net.ralnetra.raysurvey.ui.data;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DataViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.data.DataViewModel")
    public abstract ViewModel binds(DataViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the StringKey on BindsModule exactly.
      return "net.ralnetra.raysurvey.ui.data.DataViewModel";
    }
  }

  private DataViewModel_HiltModules() {
  }
}
