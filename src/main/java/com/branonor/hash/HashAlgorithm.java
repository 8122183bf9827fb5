package com.branonor.hash;

/**
 * A one-way password hash. The stored hash carries whatever verify needs, such as the salt.
 */
public interface HashAlgorithm {

    String hash(String raw);

    boolean verify(String raw, String hash);
}
