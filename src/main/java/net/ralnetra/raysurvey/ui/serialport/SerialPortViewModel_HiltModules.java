/*
 * Registers SerialPortViewModel with Hilt's view model lookup via one class-name string used by
 * both modules. BindsModule stores the view model in the ViewModel map under that key, and
 * KeyModule adds the same key to the set of view models Hilt knows how to supply.
 */
package net.ralnetra.raysurvey.ui.serialport;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SerialPortViewModel_HiltModules {
  private SerialPortViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("net.ralnetra.raysurvey.ui.serialport.SerialPortViewModel")
    public abstract ViewModel binds(SerialPortViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to match the StringKey on BindsModule.binds exactly; otherwise the key set points to a
      // map entry that does not exist.
      return "net.ralnetra.raysurvey.ui.serialport.SerialPortViewModel";
    }
  }
}
