package net.ralnetra.network;

public final class R {
  private R() {}
}
