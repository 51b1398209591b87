/* placeholder until the stand-in engine is written */
