// Stand-in for Authlib's Property: a signed profile property such as "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {}
