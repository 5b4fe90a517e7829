package jd.wjlogin_sdk.model;

/**
 * Part of the stand-in for the sign-in SDK (not the real one): where the service would send the user
 * next. The stand-in never asks for that, so it holds nothing.
 */
public class JumpResult {
}
