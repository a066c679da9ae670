/*
 * Registers NtripViewModel with Hilt's view-model lookup. BindsModule puts it into the ViewModel
 * map under its fully qualified class name, and KeyModule adds that same name to the key set. The
 * two literals must stay identical to each other and to the class's real package and name, or
 * lookup by key fails.
 */
package net.ralnetra.raysurvey.ui.ntrip;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NtripViewModel_HiltModules {
  private NtripViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.ntrip.NtripViewModel")
    public abstract ViewModel binds(NtripViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.ntrip.NtripViewModel";
    }
  }
}
