/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.ixtavio.mobad.a.a.ad;

public abstract class BaseAd {
}
