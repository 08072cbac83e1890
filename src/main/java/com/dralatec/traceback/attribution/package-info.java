package com.dralatec.traceback.attribution;
