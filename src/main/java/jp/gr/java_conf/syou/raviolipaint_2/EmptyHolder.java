/*
 * Declares a final class with no declared members, so it carries no data.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

public final class EmptyHolder {
}
