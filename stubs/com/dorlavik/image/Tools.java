package com.dorlavik.image;

public class Tools {
}
