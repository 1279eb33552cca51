/*
 * Lists the two head unit kinds that HeadUnitManager tells apart.
 */
package cn.talravan.utils;

public enum HeadUnitType {
    MITSUBISHI,
    CLARION,
}
