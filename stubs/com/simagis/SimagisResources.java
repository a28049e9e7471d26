package com.simagis;

public class SimagisResources {
}
