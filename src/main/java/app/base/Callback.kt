/*
 * Declares an empty generic marker interface with type parameter Q.
 */
package app.base

interface Callback <Q> {
}
