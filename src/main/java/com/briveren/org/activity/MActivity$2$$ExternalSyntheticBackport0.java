/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.briveren.org.activity;

public final class MActivity$2$$ExternalSyntheticBackport0 {
}
