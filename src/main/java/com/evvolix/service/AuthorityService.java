package com.evvolix.service;

/**
 * Declares one operation: initialise from a scan of the given packages.
 */
public interface AuthorityService {

    /**
     * 根据包扫描PATH
     * 
     * @param packages
     */
    void initFormPackage(String... packages);

}
