// Stand-in for React Native's ReactPackage: a package the host takes its modules from.
package com.facebook.react

interface ReactPackage
