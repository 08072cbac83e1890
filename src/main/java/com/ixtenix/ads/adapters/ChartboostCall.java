package com.ixtenix.ads.adapters;

/**
 * Which of the network's two placements an entry stands for.
 */
public enum ChartboostCall {
    FIRST_CALL, SECOND_CALL
}
