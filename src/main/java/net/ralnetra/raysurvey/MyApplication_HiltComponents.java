/*
 * Declares the Dagger component tree that Hilt uses for dependency injection in this app, rooted
 * at a singleton component and branching into service, activity-retained, view-model, activity,
 * fragment and view scopes. Each nested module binds a subcomponent's Builder to the Hilt builder
 * type, so a parent component can hand out a builder for its child. Entry-point interfaces let
 * Hilt's component managers fetch those builders and factories from a parent instance. The chain
 * must be walked in order: singleton, activity-retained, activity, fragment, view-with-fragment,
 * with a child built from a live parent. The injector interfaces attach inject methods for the
 * listed activities, fragments and service.
 */
package net.ralnetra.raysurvey;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import net.ralnetra.raysurvey.di.AppModule;
import net.ralnetra.raysurvey.ntrip.NtripService_GeneratedInjector;
import net.ralnetra.raysurvey.ui.about.AboutViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.about.ActAbout_GeneratedInjector;
import net.ralnetra.raysurvey.ui.antenna.ActSettingAntenna_GeneratedInjector;
import net.ralnetra.raysurvey.ui.antenna.AntennaViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.baseline.BaselineViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.baseline.FragmentBaseline_GeneratedInjector;
import net.ralnetra.raysurvey.ui.data.DataFragment_GeneratedInjector;
import net.ralnetra.raysurvey.ui.data.DataViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.device.ActivityBluetooth_GeneratedInjector;
import net.ralnetra.raysurvey.ui.device.DeviceViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.dialogs.basestation.BaseStationDialogFragment_GeneratedInjector;
import net.ralnetra.raysurvey.ui.dialogs.basestation.BaseStationViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.dialogs.point.PointInfoDialogFragment_GeneratedInjector;
import net.ralnetra.raysurvey.ui.dialogs.point.PointInfoViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.gsm.GSMSettingActivity_GeneratedInjector;
import net.ralnetra.raysurvey.ui.gsm.GSMSettingViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.lband.FragmentLband_GeneratedInjector;
import net.ralnetra.raysurvey.ui.lband.LbandViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.license.LicenseActivity_GeneratedInjector;
import net.ralnetra.raysurvey.ui.license.LicenseViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.logfiles.ActivityLogFiles_GeneratedInjector;
import net.ralnetra.raysurvey.ui.logfiles.LogFilesViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.logging.ActSettingLog_GeneratedInjector;
import net.ralnetra.raysurvey.ui.logging.LoggingViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.main.ActivityMap_GeneratedInjector;
import net.ralnetra.raysurvey.ui.main.MainViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.network.NetworkFragment_GeneratedInjector;
import net.ralnetra.raysurvey.ui.network.NetworkViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.ntrip.ActivityNtrip_GeneratedInjector;
import net.ralnetra.raysurvey.ui.ntrip.NtripViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.oem.OemActivity_GeneratedInjector;
import net.ralnetra.raysurvey.ui.oem.OemViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.operation.ActSettingOperation_GeneratedInjector;
import net.ralnetra.raysurvey.ui.operation.OperationViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.position.FragmentPosition_GeneratedInjector;
import net.ralnetra.raysurvey.ui.position.PositionViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.project.ActProject_GeneratedInjector;
import net.ralnetra.raysurvey.ui.project.ProjectViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.radio.ActSettingRadio_GeneratedInjector;
import net.ralnetra.raysurvey.ui.radio.RadioViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.reports.ActivityReport_GeneratedInjector;
import net.ralnetra.raysurvey.ui.reports.ReportViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.rtk.ActRTK_GeneratedInjector;
import net.ralnetra.raysurvey.ui.rtk.RTKViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.satellite.ActSettingSatellite_GeneratedInjector;
import net.ralnetra.raysurvey.ui.satellite.SatelliteViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.satelliteview.ActSatellites_GeneratedInjector;
import net.ralnetra.raysurvey.ui.satelliteview.SatellitesViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.serialport.SerialPortActivity_GeneratedInjector;
import net.ralnetra.raysurvey.ui.serialport.SerialPortViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.setting.SettingsFragment_GeneratedInjector;
import net.ralnetra.raysurvey.ui.tilt.ActSettingTilt_GeneratedInjector;
import net.ralnetra.raysurvey.ui.tilt.TiltViewModel_HiltModules;
import net.ralnetra.raysurvey.ui.update.UpdateDeviceActivity_GeneratedInjector;
import net.ralnetra.raysurvey.ui.update.UpdateDeviceViewModel_HiltModules;

/**
 * Only serves as a namespace for the nested modules and components, so its members are referenced
 * by qualified names such as MyApplication_HiltComponents.ActivityC.Builder.
 */
public final class MyApplication_HiltComponents {
  /**
   * The private constructor keeps the holder from being instantiated, since every useful member is
   * a nested type.
   */
  private MyApplication_HiltComponents() {
  }

  /**
   * Listing ServiceC under subcomponents lets the singleton component, which installs this module,
   * create ServiceC instances as children sharing its singleton bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * Aliases the ServiceC builder to ServiceComponentBuilder, the type that
     * ServiceComponentManager asks for through the entry point on SingletonC.
     */
    @Binds
    ServiceComponentBuilder bind(MyApplication_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC a child of the root, so activity-retained
   * objects can depend on singletons but not the reverse.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Lets code that needs an ActivityRetainedComponentBuilder receive the ActivityRetainedC
     * builder without naming this class.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(MyApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so an ActivityC is built from an existing retained component
   * and sees its bindings, including the view model keys.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * Exposes the ActivityC builder under the ActivityComponentBuilder type, which
     * ActivityComponentManager reaches through ActivityRetainedC's entry point.
     */
    @Binds
    ActivityComponentBuilder bind(MyApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, making each ViewModelC a child of the retained component
   * rather than of a single activity instance.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * Binds the ViewModelC builder to ViewModelComponentBuilder, which the Hilt view model factory
     * uses to open a fresh ViewModelC for each view model it creates.
     */
    @Binds
    ViewModelComponentBuilder bind(MyApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so a plain ViewC hangs directly off the activity and has no fragment
   * bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ViewC.class
  )
  abstract interface ViewCBuilderModule {
    /**
     * Gives ViewComponentManager the ViewComponentBuilder it requests via ActivityC's
     * ViewComponentBuilderEntryPoint.
     */
    @Binds
    ViewComponentBuilder bind(MyApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each FragmentC is a child of its host activity's component and can
   * use activity-scoped bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    /**
     * Binds the FragmentC builder to FragmentComponentBuilder, which FragmentComponentManager
     * fetches through ActivityC's entry point.
     */
    @Binds
    FragmentComponentBuilder bind(MyApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, giving views created inside a fragment access to both fragment and
   * activity bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    /**
     * Exposes the ViewWithFragmentC builder as ViewWithFragmentComponentBuilder, reached via
     * FragmentC's ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(MyApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent,
      NtripService_GeneratedInjector {
    /**
     * Extending ServiceComponentBuilder means a caller supplies the service instance before build,
     * so the component can offer it as a binding.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Each KeyModule contributes its view model's key to the retained component, and this list must
   * name the same view models as ViewModelC's BindsModule list, because keys are read here while
   * the view model bindings themselves are looked up in ViewModelC. The lifecycle module supplies
   * the retained lifecycle object that the ActivityRetainedLifecycleEntryPoint exposes.
   */
  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.KeyModule.class,
          AntennaViewModel_HiltModules.KeyModule.class,
          BaseStationViewModel_HiltModules.KeyModule.class,
          BaselineViewModel_HiltModules.KeyModule.class,
          DataViewModel_HiltModules.KeyModule.class,
          DeviceViewModel_HiltModules.KeyModule.class,
          GSMSettingViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          LbandViewModel_HiltModules.KeyModule.class,
          LicenseViewModel_HiltModules.KeyModule.class,
          LogFilesViewModel_HiltModules.KeyModule.class,
          LoggingViewModel_HiltModules.KeyModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MyApplication_HiltComponents.ActivityCBuilderModule.class,
          MyApplication_HiltComponents.ViewModelCBuilderModule.class,
          NetworkViewModel_HiltModules.KeyModule.class,
          NtripViewModel_HiltModules.KeyModule.class,
          OemViewModel_HiltModules.KeyModule.class,
          OperationViewModel_HiltModules.KeyModule.class,
          PointInfoViewModel_HiltModules.KeyModule.class,
          PositionViewModel_HiltModules.KeyModule.class,
          ProjectViewModel_HiltModules.KeyModule.class,
          RTKViewModel_HiltModules.KeyModule.class,
          RadioViewModel_HiltModules.KeyModule.class,
          ReportViewModel_HiltModules.KeyModule.class,
          SatelliteViewModel_HiltModules.KeyModule.class,
          SatellitesViewModel_HiltModules.KeyModule.class,
          SerialPortViewModel_HiltModules.KeyModule.class,
          TiltViewModel_HiltModules.KeyModule.class,
          UpdateDeviceViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // The builder takes no extra inputs here beyond what ActivityRetainedComponentBuilder
    // declares, since this subcomponent's parent is the singleton component.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Built from a FragmentC through its entry point, so a fragment component must exist before a
     * view inside that fragment can be injected.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment-scoped bindings exist once per FragmentC; the FragmentEntryPoint gives fragments
   * their default view model factories, and the listed injectors add inject methods for the
   * baseline, data, dialog, L-band, network, position and settings fragments.
   */
  @Subcomponent(
      modules = MyApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent,
      FragmentBaseline_GeneratedInjector,
      DataFragment_GeneratedInjector,
      BaseStationDialogFragment_GeneratedInjector,
      PointInfoDialogFragment_GeneratedInjector,
      FragmentLband_GeneratedInjector,
      NetworkFragment_GeneratedInjector,
      FragmentPosition_GeneratedInjector,
      SettingsFragment_GeneratedInjector {
    /**
     * FragmentComponentBuilder expects the fragment instance, which becomes available as a binding
     * inside this component.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, so views injected here see activity bindings but none from a fragment.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Extends ViewComponentBuilder, whose build step takes the view being injected.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.BindsModule.class,
          AntennaViewModel_HiltModules.BindsModule.class,
          BaseStationViewModel_HiltModules.BindsModule.class,
          BaselineViewModel_HiltModules.BindsModule.class,
          DataViewModel_HiltModules.BindsModule.class,
          DeviceViewModel_HiltModules.BindsModule.class,
          GSMSettingViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LbandViewModel_HiltModules.BindsModule.class,
          LicenseViewModel_HiltModules.BindsModule.class,
          LogFilesViewModel_HiltModules.BindsModule.class,
          LoggingViewModel_HiltModules.BindsModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          NetworkViewModel_HiltModules.BindsModule.class,
          NtripViewModel_HiltModules.BindsModule.class,
          OemViewModel_HiltModules.BindsModule.class,
          OperationViewModel_HiltModules.BindsModule.class,
          PointInfoViewModel_HiltModules.BindsModule.class,
          PositionViewModel_HiltModules.BindsModule.class,
          ProjectViewModel_HiltModules.BindsModule.class,
          RTKViewModel_HiltModules.BindsModule.class,
          RadioViewModel_HiltModules.BindsModule.class,
          ReportViewModel_HiltModules.BindsModule.class,
          SatelliteViewModel_HiltModules.BindsModule.class,
          SatellitesViewModel_HiltModules.BindsModule.class,
          SerialPortViewModel_HiltModules.BindsModule.class,
          TiltViewModel_HiltModules.BindsModule.class,
          UpdateDeviceViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Extends ViewModelComponentBuilder, which takes the SavedStateHandle and retained lifecycle
    // before build, so they can be injected into view model constructors.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * The two activity modules provide the activity instance and its default view model factories;
   * the two builder modules make FragmentC and ViewC children of this component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          MyApplication_HiltComponents.FragmentCBuilderModule.class,
          MyApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      ActAbout_GeneratedInjector,
      ActSettingAntenna_GeneratedInjector,
      ActivityBluetooth_GeneratedInjector,
      GSMSettingActivity_GeneratedInjector,
      LicenseActivity_GeneratedInjector,
      ActivityLogFiles_GeneratedInjector,
      ActSettingLog_GeneratedInjector,
      ActivityMap_GeneratedInjector,
      ActivityNtrip_GeneratedInjector,
      OemActivity_GeneratedInjector,
      ActSettingOperation_GeneratedInjector,
      ActProject_GeneratedInjector,
      ActSettingRadio_GeneratedInjector,
      ActivityReport_GeneratedInjector,
      ActRTK_GeneratedInjector,
      ActSettingSatellite_GeneratedInjector,
      ActSatellites_GeneratedInjector,
      SerialPortActivity_GeneratedInjector,
      ActSettingTilt_GeneratedInjector,
      UpdateDeviceActivity_GeneratedInjector {
    // ActivityComponentBuilder requires the activity instance before build, and each activity gets
    // its own ActivityC, so @ActivityScoped objects are not shared across activities.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MyApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          MyApplication_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      MyApplication_GeneratedInjector {
  }
}
