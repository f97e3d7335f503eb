package com.calranor.example;

public final class R {
  private R() {
  }
}
