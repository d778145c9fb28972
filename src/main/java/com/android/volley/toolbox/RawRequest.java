/*
 * Empty public class in the toolbox package that declares no fields, constructors or methods.
 */
package com.android.volley.toolbox;

public class RawRequest {}
