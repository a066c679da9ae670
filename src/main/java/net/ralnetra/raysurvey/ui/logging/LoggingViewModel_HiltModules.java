/*
 * Registers LoggingViewModel with Hilt's view model lookup: BindsModule puts the view model into
 * the ViewModel map under its fully qualified class name, and KeyModule adds that same name to the
 * key set. Both strings must stay identical, so they have to be changed together.
 */
package net.ralnetra.raysurvey.ui.logging;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoggingViewModel_HiltModules {
  private LoggingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.logging.LoggingViewModel")
    public abstract ViewModel binds(LoggingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.logging.LoggingViewModel";
    }
  }
}
