/*
 * Declares an empty @Service class that adds nothing to BaseService.
 */
package com.galvonor.service;

import com.evdevel.anotation.Service;

@Service
public class DailyServie extends BaseService {
}
