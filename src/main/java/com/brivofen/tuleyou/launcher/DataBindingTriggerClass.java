/*
 * An empty public class with no fields, methods or behavior of its own.
 */
package com.brivofen.tuleyou.launcher;

public class DataBindingTriggerClass {

}
