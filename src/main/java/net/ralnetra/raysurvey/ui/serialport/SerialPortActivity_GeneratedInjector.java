/*
 * Declares the method that injects dependencies into a SerialPortActivity instance.
 */
package net.ralnetra.raysurvey.ui.serialport;

public interface SerialPortActivity_GeneratedInjector {
  void injectSerialPortActivity(SerialPortActivity serialPortActivity);
}
