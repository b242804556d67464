package app

/** 标注成员自哪个版本起提供。 */
@Retention(AnnotationRetention.SOURCE)
annotation class SinceVersion(val version: String)
