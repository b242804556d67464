package app.math

/** 数学常量类的基类。 */
open class MathBase
