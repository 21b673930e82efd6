/*
 * Declares an empty class with no fields or members.
 */
package com.fenrarex.xrush.toothbrush.bean

class ChangeFoodStatus
