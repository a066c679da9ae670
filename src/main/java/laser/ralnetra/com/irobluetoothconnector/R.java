package laser.ralnetra.com.irobluetoothconnector;

/**
 * Wrapper class for access to resources, such as strings, via ids.
 */
public final class R {

  private R() {
    // clients cannot instantiate
  }

  public static final class string {

    public static final int app_name = 2131951705;

    private string() {
      // clients cannot instantiate
    }
  }
}
