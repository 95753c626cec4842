package com.mirelio.qtrans.utils;

/**
 * Value type of QTransService.user_map_r, which holds no entries yet.
 */
public class DataModel2 {
}
