package com.simagis.install;

public interface ProductWebQuery {
}
