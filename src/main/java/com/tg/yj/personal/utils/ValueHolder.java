/*
 * Package-private plain holder for one label and three int values, with no behavior.
 */
package com.tg.yj.personal.utils;

class ValueHolder {
    String label;
    int primaryValue;
    int secondaryValue;
    int tertiaryValue;
}
