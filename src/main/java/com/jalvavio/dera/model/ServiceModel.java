/*
 * Empty model class with no fields, methods or state.
 */
package com.jalvavio.dera.model;

public class ServiceModel {
}
