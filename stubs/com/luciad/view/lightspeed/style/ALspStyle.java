// Stand-in for the missing host type com.luciad.view.lightspeed.style.ALspStyle, written from this project's callers.
// base of the styles: styles of the same class with the same key are equal
package com.luciad.view.lightspeed.style;

public abstract class ALspStyle {
  private final int fKey;

  protected ALspStyle(int aKey) {
    fKey = aKey;
  }

  public abstract Builder<?> asBuilder();

  @Override
  public boolean equals(Object aObject) {
    return this == aObject || (aObject != null && getClass() == aObject.getClass() && fKey == ((ALspStyle) aObject).fKey);
  }

  @Override
  public int hashCode() {
    return 31 * getClass().hashCode() + fKey;
  }

  public static abstract class Builder<B extends Builder<B>> {
    protected Builder() {
    }

    public abstract B all(ALspStyle aStyle);

    public abstract ALspStyle build();
  }
}
