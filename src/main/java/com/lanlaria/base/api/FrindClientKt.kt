/*
 * Holds a header-name constant, fixing the Java class name to FrindClientKt.
 */
@file:JvmName("FrindClientKt")

package com.lanlaria.base.api

/**
 * Private, so only this file can use it.
 */
private val AUTHORIZATION = "Authorization"
