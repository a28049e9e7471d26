package com.simagis.util;

public class SimagisUtilities {
}
