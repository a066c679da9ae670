/*
 * Base application class that supplies the app's Hilt singleton component through an
 * ApplicationComponentManager and injects MyApplication's fields in onCreate, using the component
 * built with the application as its context.
 */
package net.ralnetra.raysurvey;

import android.app.Application;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MyApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerMyApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_MyApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // The flag limits injection to one run, and injection finishes before super.onCreate, so
    // MyApplication sees filled fields right after its own super call.
    if (!injected) {
      injected = true;
      ((MyApplication_GeneratedInjector) generatedComponent())
          .injectMyApplication(UnsafeCasts.<MyApplication>unsafeCast(this));
    }
    super.onCreate();
  }
}
