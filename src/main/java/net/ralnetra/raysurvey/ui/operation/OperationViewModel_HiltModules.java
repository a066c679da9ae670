/*
 * Registers OperationViewModel with Hilt's view-model lookup. BindsModule enters it into the
 * ViewModel map under its fully qualified class name, and KeyModule puts the same name in the key
 * set. Both literals must match each other and the class's real package and name, so moving or
 * renaming the class requires updating both.
 */
package net.ralnetra.raysurvey.ui.operation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OperationViewModel_HiltModules {
  private OperationViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.operation.OperationViewModel")
    public abstract ViewModel binds(OperationViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "net.ralnetra.raysurvey.ui.operation.OperationViewModel";
    }
  }
}
