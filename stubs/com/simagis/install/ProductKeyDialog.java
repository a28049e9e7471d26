package com.simagis.install;

public class ProductKeyDialog {
}
