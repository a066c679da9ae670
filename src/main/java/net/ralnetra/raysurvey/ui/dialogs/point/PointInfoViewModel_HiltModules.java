/*
 * Registers PointInfoViewModel with Hilt's ViewModel lookup: BindsModule binds the instance into a
 * ViewModel map under its fully qualified class name, and KeyModule contributes that same name to
 * the key set.
 */
package net.ralnetra.raysurvey.ui.dialogs.point;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PointInfoViewModel_HiltModules {
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.dialogs.point.PointInfoViewModel")
    public abstract ViewModel binds(PointInfoViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay identical to the StringKey on BindsModule so both registrations name the same
      // entry.
      return "net.ralnetra.raysurvey.ui.dialogs.point.PointInfoViewModel";
    }
  }

  private PointInfoViewModel_HiltModules() {
  }
}
