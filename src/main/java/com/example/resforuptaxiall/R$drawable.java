package com.example.resforuptaxiall;

/**
 * Id used to look up the taxi drawable. Resource lookups by this id break if it changes.
 */
public final class R$drawable
{
  public static final int taxi = 2130837731;
}
