// Stand-in for the ad SDK's ad configuration (com.ixtavio.mobad.core): handed on to views and reporters.
package com.ixtavio.mobad.core;

public class AdConfig {
}
