package com.welromex.ee.stream.watch;

public interface Watch {
}
