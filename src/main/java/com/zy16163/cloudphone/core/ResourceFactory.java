package com.zy16163.cloudphone.core;

import com.bumptech.glide.load.DataSource;

/**
 * Creates a ResourceResult from a Glide DataSource and a first-resource flag.
 */
public interface ResourceFactory<R> {
    ResourceResult<R> create(DataSource dataSource, boolean isFirstResource);
}
