/*
 * Declares an empty package-private class with no members.
 */
package cn.talravan.utils;

class EmptyHolder {
}
