package app.license.model

/**
 * The signing-library wrapper under the name EcpAuth uses.
 */
typealias EndUser = CryptoLibraryFacade
