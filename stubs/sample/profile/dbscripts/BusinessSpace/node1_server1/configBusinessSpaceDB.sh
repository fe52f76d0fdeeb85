#!/bin/sh
# made by configMashupsDB for node1/server1
echo configBusinessSpaceDB.sh
