/*
 * Fills the two injected fields of an NtripService, ntripManager and bluetoothService, from
 * providers held since construction. injectMembers asks each provider once per call, and the
 * static inject methods let a caller set a single field directly with an object it already holds.
 */
package net.ralnetra.raysurvey.ntrip;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.ralnetra.raysurvey.bluetooth.MyBluetoothService;

public final class NtripService_MembersInjector implements MembersInjector<NtripService> {
  private final Provider<NtripManager> ntripManagerProvider;

  private final Provider<MyBluetoothService> bluetoothServiceProvider;

  public NtripService_MembersInjector(Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    this.ntripManagerProvider = ntripManagerProvider;
    this.bluetoothServiceProvider = bluetoothServiceProvider;
  }

  public static MembersInjector<NtripService> create(Provider<NtripManager> ntripManagerProvider,
      Provider<MyBluetoothService> bluetoothServiceProvider) {
    return new NtripService_MembersInjector(ntripManagerProvider, bluetoothServiceProvider);
  }

  @Override
  public void injectMembers(NtripService instance) {
    // The manager is fetched and assigned before the Bluetooth service, so if the second provider
    // throws, ntripManager is already set while bluetoothService is not.
    injectNtripManager(instance, ntripManagerProvider.get());
    injectBluetoothService(instance, bluetoothServiceProvider.get());
  }

  public static void injectNtripManager(NtripService instance, NtripManager ntripManager) {
    instance.ntripManager = ntripManager;
  }

  public static void injectBluetoothService(NtripService instance,
      MyBluetoothService bluetoothService) {
    instance.bluetoothService = bluetoothService;
  }
}
