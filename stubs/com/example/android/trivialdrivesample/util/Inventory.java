// Stand-in for the in-app billing helper's inventory: the stand-in store owns nothing, so it is empty.
package com.example.android.trivialdrivesample.util;

public class Inventory {
}
