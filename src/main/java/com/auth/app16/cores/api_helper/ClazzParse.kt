/*
 * The type a reply's data is read into (with Gson): a class, or a built generic type such as a
 * list of beans.
 */
package com.auth.app16.cores.api_helper

import java.lang.reflect.Type

class ClazzParse<T>(val type: Type) {

    constructor(clazz: Class<T>) : this(clazz as Type)
}
