/* Stand-in for GrowthPush's environment setting. */
package com.growthpush.model;

public enum Environment {
    development, production
}
